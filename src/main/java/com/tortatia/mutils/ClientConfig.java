/*
 * Fields start non-null (an empty Data and an empty list), so a config made with new reads as all
 * false and zero, as MainLoadingActivity's default does.
 */
package com.tortatia.mutils;

import java.util.ArrayList;
import java.util.List;

/**
 * The Gson model of the backend's client config.
 */
public class ClientConfig {
    public Data data = new Data();

    public static class Data {
        public boolean is_accept;
        public boolean is_premium;
        public boolean is_noti;
        public int current_build;
        public List<Notification> notifications = new ArrayList<>();
    }

    public static class Notification {
        public String title;
        public String message;
    }
}
