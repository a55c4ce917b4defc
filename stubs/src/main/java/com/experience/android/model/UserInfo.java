// Stand-in for the Experience SDK's user details: a name and an e-mail address.
package com.experience.android.model;

public class UserInfo {
    private String mName;
    private String mEmail;

    public void setName(String name) {
        mName = name;
    }

    public void setEmail(String email) {
        mEmail = email;
    }

    @Override
    public String toString() {
        return "name=" + mName + ", email=" + mEmail;
    }
}
