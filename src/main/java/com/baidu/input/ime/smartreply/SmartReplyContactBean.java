/*
 * Mutable holder for a contact's name, home, office, mobile and email strings, filled from
 * smart-reply JSON and handed to ContactsHelper.openContact. Every field starts null and changes
 * only through its setter.
 */
package com.baidu.input.ime.smartreply;

public class SmartReplyContactBean {
    private String name;

    private String home;
    private String office;
    private String mobile;
    private String email;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getHome() {
        return home;
    }

    public void setHome(String home) {
        this.home = home;
    }

    public String getOffice() {
        return office;
    }

    public void setOffice(String office) {
        this.office = office;
    }

    public String getMobile() {
        return mobile;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

}
