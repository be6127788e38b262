/*
 * Lets content hand out a title and link for sharing; Articles.getShareData builds the Share,
 * which is Serializable so it can travel by Java serialization.
 */
package com.obdaro.mlndata.content.impl;

import java.io.Serializable;

public interface Shareable {
    Share getShareData();

    class Share implements Serializable {
        private final String title;
        private final String link;

        public Share(String title, String link) {
            this.title = title;
            this.link = link;
        }

        public String getTitle() {
            return title;
        }

        public String getLink() {
            return link;
        }
    }
}
