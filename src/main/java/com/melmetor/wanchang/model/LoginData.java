/*
 * Holds a login result: a token string and a nested CryptBean with key and iv strings. Both levels
 * are plain holders, and crypt is null until set, so callers check it before reading key or iv.
 */
package com.melmetor.wanchang.model;

public class LoginData {
    private String token;
    private CryptBean crypt;

    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public CryptBean getCrypt() { return crypt; }
    public void setCrypt(CryptBean crypt) { this.crypt = crypt; }

    public static class CryptBean {
        private String key;
        private String iv;

        public String getKey() { return key; }
        public void setKey(String key) { this.key = key; }
        public String getIv() { return iv; }
        public void setIv(String iv) { this.iv = iv; }
    }
}
