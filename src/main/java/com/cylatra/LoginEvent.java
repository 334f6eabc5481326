/*
 * Carries a login info string that is set by the constructor and read back through getLoginInfo.
 */
package com.cylatra;

public class LoginEvent {

    private String loginInfo = null;

    public LoginEvent(String loginInfo){
        this.loginInfo = loginInfo;
    }


    public String getLoginInfo(){
        return loginInfo;
    }
}
