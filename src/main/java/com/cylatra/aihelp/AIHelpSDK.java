package com.cylatra.aihelp;

import android.app.Activity;

import com.ljoy.chatbot.sdk.ELvaChatServiceSdk;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * Single shared wrapper around the chat support SDK. User identity is always sent as zoneId + "_"
 * + roleId.
 */
public class AIHelpSDK {
    private static AIHelpSDK instance ;
    public String TAG = "AIHelpSDK";

    private AIHelpSDK() {

    }
    public static AIHelpSDK getInstance(){
        if(instance==null) instance = new AIHelpSDK();
        return instance;
    }

    public void init(Activity context,String  APP_ID,String  APP_KEY,String  DOMAIN_NAME,String service){
        // The callback is registered before init so that the initialization notice is not missed.
        setInitCallback();

        ELvaChatServiceSdk.init(context,APP_ID,APP_KEY,DOMAIN_NAME);

        ELvaChatServiceSdk.setName(service);

        // Arabic is the starting language until setLanguage changes it.
        ELvaChatServiceSdk.setSDKLanguage("ar");

        // Identity starts empty until setUserParams or one of the show calls supplies player data.
        ELvaChatServiceSdk.setUserName("");
        ELvaChatServiceSdk.setUserId("");
        ELvaChatServiceSdk.setServerId("");
    }

    public void setInitCallback(){
        ELvaChatServiceSdk.setOnInitializedCallback(new ELvaChatServiceSdk.OnInitializationCallback() {
            @Override
            public void onInitialized() {
                System.out.println("AIHelpSDK elva Initialization Done!");
            }
        });
    }

    public void setUserParams(final JSONObject module){
        final String userId = module.optString("roleId");
        final String serverId = module.optString("zoneId");
        final String userName = module.optString("roleName");

        // optString returns "" for missing keys. So zone "5" and role "1001" give "5_1001", while
        // missing data gives "_".
        ELvaChatServiceSdk.setUserId(serverId+"_"+userId);
        ELvaChatServiceSdk.setUserName(userName);
        ELvaChatServiceSdk.setServerId(serverId);
    }

    public void showFAQs(final JSONObject module){
        // optInt returns 0 when "nullParam" is absent. In that case only the plain FAQ list opens
        // and no player data is read or sent.
        if(module.optInt("nullParam")==0){
            ELvaChatServiceSdk.showFAQs();
        }else{
            final int level = module.optInt("roleLevel");
            final String userName = module.optString("roleName");
            final String serverId = module.optString("zoneId");
            final String vipLevel = module.optString("vipLevel");
            final String userId = module.optString("roleId");

            // vipLevel must be a decimal integer string here, or parseInt throws
            // NumberFormatException. For example, "0" gives "normal" and "3" gives "vip".
            String userType = Integer.parseInt(vipLevel)>0?"vip":"normal";

            HashMap<String, Object> tagMap = new HashMap<>();
            List<String> tagList = new ArrayList<>();
            // The tag is the VIP level with a "vip" prefix, for example "vip3".
            tagList.add("vip"+vipLevel);
            tagMap.put("elva-tags", tagList);

            final HashMap<String, Object> customProperties = new HashMap<>();
            //Pass the ELVA-specified metaData onto AIHelp to enable the Elva tagging function
            customProperties.put("elva-custom-metadata", tagMap);
            //The server information of the player, type String, is the player's server, or region, or server number
            customProperties.put("serverID", serverId);
            //The level of the player, of type int, is the role level of the player
            customProperties.put("userLevel", level);
            //The VIP level of the user, which is of type String, is the highest level of VIP
            customProperties.put("vipLevel",vipLevel);
            //Type of user, String type, classified according to business need
            customProperties.put("userType",userType);
            //User role id, string type, is user id
            customProperties.put("roleID",userId);

            // The identity is set again on every call, so it always matches the player data passed
            // in this call.
            final String elvaId = serverId+"_"+userId;

            ELvaChatServiceSdk.setUserName(userName);
            ELvaChatServiceSdk.setUserId(elvaId);
            ELvaChatServiceSdk.setServerId(serverId);

            ELvaChatServiceSdk.showFAQs(customProperties);
        }
    }

    public void showSingleFAQ(final JSONObject module){
        if(module.optInt("nullParam")==0){
            ELvaChatServiceSdk.showSingleFAQ(module.optString("faqTag"));
        }else{
            final int level = module.optInt("roleLevel");
            final String userName = module.optString("roleName");
            final String serverId = module.optString("zoneId");
            final String vipLevel = module.optString("vipLevel");
            final String userId = module.optString("roleId");
            final String faqTag = module.optString("faqTag");

            String userType = Integer.parseInt(vipLevel)>0?"vip":"normal";

            HashMap<String, Object> tagMap = new HashMap<>();
            List<String> tagList = new ArrayList<>();
            tagList.add("vip"+vipLevel);
            tagMap.put("elva-tags", tagList);

            final HashMap<String, Object> customProperties = new HashMap<>();
            //Pass the ELVA-specified metaData onto AIHelp to enable the Elva tagging function
            customProperties.put("elva-custom-metadata", tagMap);
            //The server information of the player, type String, is the player's server, or region, or server number
            customProperties.put("serverID", serverId);
            //The level of the player, of type int, is the role level of the player
            customProperties.put("userLevel", level);
            //The VIP level of the user, which is of type String, is the highest level of VIP
            customProperties.put("vipLevel",vipLevel);
            //Type of user, String type, classified according to business need
            customProperties.put("userType",userType);
            //User role id, string type, is user id
            customProperties.put("roleID",userId);

            final String elvaId = serverId+"_"+userId;

            ELvaChatServiceSdk.setUserName(userName);
            ELvaChatServiceSdk.setUserId(elvaId);
            ELvaChatServiceSdk.setServerId(serverId);

            ELvaChatServiceSdk.showSingleFAQ(faqTag,customProperties);
        }
    }

    public void showConversation(final JSONObject module){
        if(module.optInt("nullParam")==0){
            ELvaChatServiceSdk.showConversation("","1");
        }else{
            final int level = module.optInt("roleLevel");
            final String userName = module.optString("roleName");
            final String serverId = module.optString("zoneId");
            final String vipLevel = module.optString("vipLevel");
            final String userId = module.optString("roleId");

            String userType = Integer.parseInt(vipLevel)>0?"vip":"normal";

            HashMap<String, Object> tagMap = new HashMap<>();
            List<String> tagList = new ArrayList<>();
            tagList.add("vip"+vipLevel);
            tagMap.put("elva-tags", tagList);

            final HashMap<String, Object> customProperties = new HashMap<>();
            //Pass the ELVA-specified metaData onto AIHelp to enable the Elva tagging function
            customProperties.put("elva-custom-metadata", tagMap);
            //The server information of the player, type String, is the player's server, or region, or server number
            customProperties.put("serverID", serverId);
            //The level of the player, of type int, is the role level of the player
            customProperties.put("userLevel", level);
            //The VIP level of the user, which is of type String, is the highest level of VIP
            customProperties.put("vipLevel",vipLevel);
            //Type of user, String type, classified according to business need
            customProperties.put("userType",userType);
            //User role id, string type, is user id
            customProperties.put("roleID",userId);

            ELvaChatServiceSdk.setUserName(userName);
            // Identity is passed straight to the call here. The stored user id and server id are
            // not changed, but the user name is.
            ELvaChatServiceSdk.showConversation(serverId+"_"+userId,serverId,customProperties);
        }
    }

    public void showElvaOP(final JSONObject module){
        if(module.optInt("nullParam")==0){
            ELvaChatServiceSdk.showElvaOP("","", "-1","1");
        }else{
            final int level = module.optInt("roleLevel");
            final String userName = module.optString("roleName");
            final String serverId = module.optString("zoneId");
            final String vipLevel = module.optString("vipLevel");
            final String userId = module.optString("roleId");

            String userType = Integer.parseInt(vipLevel)>0?"vip":"normal";

            HashMap<String, Object> tagMap = new HashMap<>();
            List<String> tagList = new ArrayList<>();
            tagList.add("vip"+vipLevel);
            tagMap.put("elva-tags", tagList);

            final HashMap<String, Object> customProperties = new HashMap<>();
            //Pass the ELVA-specified metaData onto AIHelp to enable the Elva tagging function
            customProperties.put("elva-custom-metadata", tagMap);
            //The server information of the player, type String, is the player's server, or region, or server number
            customProperties.put("serverID", serverId);
            //The level of the player, of type int, is the role level of the player
            customProperties.put("userLevel", level);
            //The VIP level of the user, which is of type String, is the highest level of VIP
            customProperties.put("vipLevel",vipLevel);
            //Type of user, String type, classified according to business need
            customProperties.put("userType",userType);
            //User role id, string type, is user id
            customProperties.put("roleID",userId);

            // Name and identity are passed as arguments, and none of the stored identity setters
            // are called.
            ELvaChatServiceSdk.showElvaOP(userName,serverId+"_"+userId, serverId,"1",customProperties);
        }
    }

    /**
     * This overrides the Arabic default set in init.
     */
    public void setLanguage(final String language){
        ELvaChatServiceSdk.setSDKLanguage(language);
    }
}
