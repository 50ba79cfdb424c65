/*
 * Holds one person to invite to a conference: an id or phone number, the type of that id, a
 * display name and free extension text.
 */
package com.zenrimex.cloud;

import com.cyvabex.cloud.lemon.MtcConf2Constants;

/**
 * 邀请用户信息
 */
public class JCConferenceInviteInfo implements
        MtcConf2Constants{

    /**
     * 被邀请用户userId，或者手机号
     */
    public String userId;
    /**
     * 扩展字段
     */
    public String expandInfo;
    
    /**
     * 被邀请用户userId的类型
     */
    public int userIdType;
    
    /**
     * 被邀请用户的显示名称
     */
    public String displayName;
    
    /**
     * Sets only the id and the extension text, so userIdType stays 0 and displayName stays null.
     */
    public static JCConferenceInviteInfo create(String userId,String expandInfo){
        JCConferenceInviteInfo info = new JCConferenceInviteInfo();
        info.userId = userId;
        info.expandInfo = expandInfo;
        return info;
    }

}
