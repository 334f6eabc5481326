/*
 * Provides a per-package configuration of a base64 public key string, a version code and a size in
 * bytes, looked up from three static maps keyed by the running app's package name. Callers get the
 * shared instance through getInstance and call setObbConfig with an Activity before reading the
 * getters. Until then, and for any package missing from a map, the getters return the defaults: an
 * empty key, 0 and 0.
 */
package com;

import android.app.Activity;

import java.util.HashMap;

public class ObbConfig {
    /**
     * Created lazily on the first getInstance call and kept for the life of the process.
     */
    private static ObbConfig instance ;
    /**
     * Double-brace initialization builds an anonymous raw HashMap subclass whose instance
     * initializer fills the entries.
     */
    private static final HashMap<String, String> PUBLIC_KEYS_LIST = new HashMap()
    {
        {
            put("com.cylatra.sail3d", "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAngOBuLPHjixei5rvQrJdhU6Jb3ECF+6CbLHwIz56zfU5ZU3lrAfJLktW9JXoxueWbVObOt64HPDiR1I8/5uzOMEyi7DufV3o1zHE5TtVEHJ3QfRbeAwg2fH2LiLfo+yBHWo1PtR93GcbJU8Ze5w7uMw7pr36GjzYW1SB6NCZ21Z9aQ097UqZCTkoban4ItDhp9uGwkDZQPewRgq2F8x6tmXFrtSXHCFXwuNUFdNK6zXG4C78HT4Q3KsYCzNFWV8Y+0aAZPYeQG7sUw3i9rmyqOZcGIIlhjLtKVnsTec9cmDsjPPmXAT2kTmvQIEekQCF6RzQnlwrszuRK/k8a8qfwwIDAQAB");
            put("com.cylatra.sea3d.gp", "MIIBIjANBgkqhkiG9w0BAQEFAAOCAQ8AMIIBCgKCAQEAjfNIO13/LdORGNnQcVXt4ax/7Ku8hnKy67zG0PfT1RLtGckz+eniVKRcrhgL9hz4i4lkgFrV4e1GbLMD2hBFX/tg5Ndf1w/mGmGM/OM5raqmEZlAbn1WMrXnIaYJ0ebgwp0PS7HSxeaPaGeQcLicKRdEUnpiWyDc/OuS4DFY7b7SSQmyBiIA2IJIdtcQSrZpA5XKjBvGEhJbf9CYOvs/Ty9pJyRCEA1YWTucDa3vlXxxfHz7q//0SuAkZ+ThqH8r35dOIw2kd9IcBYF8U7VMZ6WLM6YZ+N1Qup5dKYKVuse0Vn0baR5C6TRGFTcutqd0OLKOoD1o+jwFme3aE/S6gwIDAQAB");
        }
    } ;

    private static final HashMap<String, Integer> VERSION_CODE_LIST = new HashMap()
    {
        {
            put("com.cylatra.sail3d", 10);
            put("com.cylatra.sea3d.gp", 23);
        }
    } ;

    private static final HashMap<String, Long> FILE_SIZE_LIST = new HashMap()
    {
        {
            // Sizes are in bytes, so 275822876 is about 263 MiB.
            put("com.cylatra.sail3d", 275822876L); //Byte
            put("com.cylatra.sea3d.gp", 292941827L); //Byte
        }
    } ;


    private String BASE64_PUBLIC_KEY = "";
    private int versionCode = 0;
    private Long fileSize = 0L;

    private ObbConfig() {
    }

    public static ObbConfig getInstance() {
        if (instance == null) {
            instance = new ObbConfig();
        }

        return instance;
    }

    /**
     * Each map is checked on its own, so a package found in only some maps updates only those
     * fields and leaves the others at their previous values.
     */
    public void setObbConfig(Activity a){
        String packageName = a.getPackageName();
        if(PUBLIC_KEYS_LIST.containsKey(packageName)){
            BASE64_PUBLIC_KEY = PUBLIC_KEYS_LIST.get(packageName);
        }
        if(VERSION_CODE_LIST.containsKey(packageName)){
            // The Integer from the map is auto-unboxed into the int field.
            versionCode = VERSION_CODE_LIST.get(packageName);
        }
        if(FILE_SIZE_LIST.containsKey(packageName)){
            fileSize = FILE_SIZE_LIST.get(packageName);
        }
    }

    public String getBASE64_PUBLIC_KEY(){
        return BASE64_PUBLIC_KEY;
    }

    public int getVersionCode(){
        return versionCode;
    }

    /**
     * Returns the boxed Long field, which starts at 0L rather than null.
     */
    public Long getGetFileSize(){
        return fileSize;
    }

}
