package com.aliyun.iot.ipcview.activity.play.mus;

/**
 * A song of the backend's music list (provider/music/data/inner/getList): its number and name,
 * its URL, and where the camera fetches it from (host, user, port, path, secret, size).
 */
public class MusicBean {

    private Integer id;
    private String musicName;
    private String url;
    private String host;
    private String user;
    private String size;
    private String port;
    private String path;
    private String secret;

    public String getHost() {
        return host;
    }

    public Integer getId() {
        return id;
    }

    public String getMusicName() {
        return musicName;
    }

    public String getPath() {
        return path;
    }

    public String getPort() {
        return port;
    }

    public String getSecret() {
        return secret;
    }

    public String getSize() {
        return size;
    }

    public String getUrl() {
        return url;
    }

    public String getUser() {
        return user;
    }
}
