/*
 * Carries a WebUser together with a verifycode string; it is built either with the no-argument
 * constructor and setters or with the constructor that takes both values.
 */
package com.quariren.entity.webuser;

public class WebUserDTO {
    private WebUser webUser;

    private String verifycode;

    public WebUserDTO(WebUser webUser, String verifycode) {
        this.webUser = webUser;
        this.verifycode = verifycode;
    }

    public WebUserDTO() {
    }

    public WebUser getWebUser() {
        return webUser;
    }

    public void setWebUser(WebUser webUser) {
        this.webUser = webUser;
    }

    public String getVerifycode() {
        return verifycode;
    }

    public void setVerifycode(String verifycode) {
        this.verifycode = verifycode;
    }
}
