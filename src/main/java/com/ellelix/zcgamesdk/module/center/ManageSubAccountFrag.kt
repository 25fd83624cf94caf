/*
 * Lists the sub-accounts stored in UserInfo and adds new ones. The adapter reads UserInfo's
 * accounts list live, so after a successful add the new entry is appended there and the whole list
 * is rebound. The add button is disabled once the list holds 10 entries and made unclickable while
 * a request is in flight; these are separate flags.
 */
package com.ellelix.zcgamesdk.module.center

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.ellelix.zcgamesdk.api.PluginApi
import com.ellelix.zcgamesdk.api.repository.LoginRepository
import com.ellelix.zcgamesdk.minterface.ResultCallBack
import com.ellelix.zcgamesdk.model.SubAccount
import com.ellelix.zcgamesdk.module.base.BaseCenterFrag
import com.ellelix.zcgamesdk.util.ToastView
import com.ellelix.zcgamesdk.util.UserInfo
import com.ellelix.zcgamesdk.util.Util
import com.ellelix.zcgamesdk.widget.ClearEditText

/**
 * 小号管理：列出当前用户的小号，可添加，最多10个
 */
class ManageSubAccountFrag : BaseCenterFrag() {
    private lateinit var zc_manage_subaccount_recycler: RecyclerView
    private lateinit var zc_manage_subaccount_name: ClearEditText
    private lateinit var zc_manage_subaccount_add: TextView

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(Util.getIdByName("layout", "zc_fr_manage_subaccount"), container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        zc_manage_subaccount_recycler = view.findViewById(Util.getIdByName("id", "zc_manage_subaccount_recycler"))
        zc_manage_subaccount_name = view.findViewById(Util.getIdByName("id", "zc_manage_subaccount_name"))
        zc_manage_subaccount_add = view.findViewById(Util.getIdByName("id", "zc_manage_subaccount_add"))

        zc_manage_subaccount_recycler.layoutManager = LinearLayoutManager(context)
        // 列表直接读UserInfo里的小号，添加后刷新即可
        zc_manage_subaccount_recycler.adapter = object : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
                val row = LayoutInflater.from(parent.context)
                        .inflate(Util.getIdByName("layout", "zc_adapter_manage_subaccount_item"), parent, false)
                // Rows cache no views, so onBindViewHolder looks up the name TextView on every
                // bind.
                return object : RecyclerView.ViewHolder(row) {}
            }

            override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
                val name: TextView = holder.itemView.findViewById(Util.getIdByName("id", "zc_manage_subaccount_item_name"))
                name.text = UserInfo.getInstance().accounts[position].name
            }

            // Size and items both come from the shared list, so any change to it needs a notify,
            // as onSuccess does.
            override fun getItemCount(): Int = UserInfo.getInstance().accounts.size
        }
        // Sets the initial enabled state from the current count: with 10 or more sub-accounts the
        // button starts disabled.
        updateAddBtn()

        zc_manage_subaccount_add.setOnClickListener(View.OnClickListener {
            // Trimmed first, so input of only spaces counts as empty: it shows a toast and sends
            // no request.
            val name = zc_manage_subaccount_name.text.toString().trim()
            if (name.isEmpty()) {
                ToastView.makeText(context, "请输入小号名称")
                return@OnClickListener
            }
            addSubAccount(name)
        })
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        centerHost.setCenterTitle("小号管理")
    }

    private fun addSubAccount(name: String) {
        // 请求期间禁止重复提交
        zc_manage_subaccount_add.isClickable = false
        val call = PluginApi.service().addSubAccount(name)
        manageCall(call)
        // onSuccess receives the created sub-account and onComplete restores clickability.
        LoginRepository.anyCallback(activity, call, object : ResultCallBack<SubAccount>() {
            override fun onSuccess(data: SubAccount?) {
                // A null result changes nothing; the list, input and button stay as they were.
                if (data == null) return
                UserInfo.getInstance().accounts.add(data)
                // notifyDataSetChanged rebinds every row, since the adapter keeps no copy of the
                // list.
                zc_manage_subaccount_recycler.adapter?.notifyDataSetChanged()
                zc_manage_subaccount_name.setText("")
                updateAddBtn()
                ToastView.makeText(context, "添加成功")
            }

            override fun onComplete() {
                // Restores clicks only: if the add brought the count to 10, isEnabled from
                // updateAddBtn is still false, and a disabled view takes no clicks.
                zc_manage_subaccount_add.isClickable = true
            }
        })
    }

    // 最多10个小号，满了不可再添加
    private fun updateAddBtn() {
        // Example: 9 accounts gives true; after the tenth is added, false.
        zc_manage_subaccount_add.isEnabled = UserInfo.getInstance().accounts.size < 10
    }

    companion object {
        @JvmStatic
        fun newInstance() = ManageSubAccountFrag()
    }
}
