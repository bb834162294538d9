/*
 * A mutable holder of name, email and phone. PrisaTorTest shows that PrisaTor keeps one instance:
 * its three-string setUserInfo updates that instance in place, while passing a UserInfo object
 * replaces it.
 */
package com.prisator.model;

/**
 * The host user's details that the chat page is filled with.
 */
public class UserInfo {
    private String username;
    private String email;
    private String phoneNumber;

    public UserInfo(String username, String email, String phoneNumber) {
        this.username = username;
        this.email = email;
        this.phoneNumber = phoneNumber;
    }

    public String getUsername() {
        return username;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
