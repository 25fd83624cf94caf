package com.ellelix.zcgamesdk.minterface;

public class ResultCallBack<T>{
    /**
     * 请求成功
     * @param data  请求返回数据结构
     */
    public void onSuccess(T data){}

    /**
     * 请求失败
     * @param msg
     */
    public void onFailure(String msg){}

    /**
     * 请求完成
     */
    public void onComplete(){}
}
