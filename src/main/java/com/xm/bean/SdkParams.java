/*
 * Holds the current user's username, uid and token in a lazily created process-wide singleton, so
 * AccountApi and PayApi can read them without being handed them. Every field starts as an empty
 * string, and clear resets all three to that, so getters never return null unless a setter stored
 * null.
 */
package com.xm.bean;

/**
 * SDK相关参数
 * 
 * 
 */

public final class SdkParams
{
    /**
     * 单例
     */
    private static SdkParams instance = null;

    /**
     * 用户名
     */
    private String username = "";

    /**
     * 用户id
     */
    private String uid = "";

    /**
     * token
     */
    private String token = "";



    /**
     * 构造函数
     */
    private SdkParams()
    {

    }

    /**
     * 获取实例
     * 
     * @return 实例
     */
    public static SdkParams getInstance()
    {
        if (instance == null)
        {
            instance = new SdkParams();
        }
        return instance;
    }



    public final String getUsername()
    {
        return username;
    }

    public final void setUsername(String username)
    {
        this.username = username;
    }

    public final String getUid()
    {
        return uid;
    }

    /**
     * The uid stored here is what AccountApi.modifyPassword sends.
     */
    public final void setUid(String uid)
    {
        this.uid = uid;
    }

    public final String getToken()
    {
        return token;
    }

    public final void setToken(String token)
    {
        this.token = token;
    }



    /**
     * 清除储存的各种信息，全部写为空字符
     */
    public final void clear()
    {
        username = "";
        uid = "";
        token = "";
    }
}
