/*
 * Names the action of each analytics event. Each constant overrides the abstract
 * getEventActionName with a fixed string, and Event passes that string to EventBuilder.setAction,
 * so the string, not the constant name, is what gets reported. Names and strings do not always
 * match: downloadApp returns "Subscribe" and upateBBDD returns "UpdateContents".
 */
package com.syranix.quotes.shared.model.analytics;

public enum EventAction {

    next {
        public String getEventActionName() {
            return "Next";
        }
    },

    previous {
        public String getEventActionName() {
            return "Previous";
        }
    },

    initFacebook {
        public String getEventActionName() {
            return "Inicio Facebook";
        }
    },

    initTwitter {
        public String getEventActionName() {
            return "Inicio Tweet";
        }
    },

    initEmail {
        public String getEventActionName() {
            return "Inicio Mail";
        }
    },

    initSms {
        public String getEventActionName() {
            return "Inicio SMS";
        }
    },

    /**
     * Returns "Intent" rather than an "Inicio" name like the other init actions, so reports list
     * it under that word.
     */
    initGeneric {
        public String getEventActionName() {
            return "Intent";
        }
    },

    initWhatsApp {
        public String getEventActionName() { return "Inicio WhatsApp"; }
    },

    initInstagram {
        public String getEventActionName() { return "Inicio Instagram"; }
    },

    initTumblr {
        public String getEventActionName() { return "Inicio Tumblr"; }
    },

    /**
     * The connected and offline gallery saves are separate constants so each gets its own action
     * string.
     */
    initSaveToGalleryWithInternetConn {
        public String getEventActionName() { return "Inicio Save to Image gallery (conectado)"; }
    },

    initSaveToGalleryOffline {
        public String getEventActionName() { return "Inicio Save to Image gallery (offline)"; }
    },

    okFacebook {
        public String getEventActionName() {
            return "Success Facebook";
        }
    },

    cancelFacebook {
        public String getEventActionName() {
            return "Cancel Facebook";
        }
    },

    /**
     * Along with okFacebook and cancelFacebook, gives the three outcomes "Success Facebook",
     * "Cancel Facebook" and "Error Facebook".
     */
    koFacebook {
        public String getEventActionName() {
            return "Error Facebook";
        }
    },

    url {
        public String getEventActionName() {
            return "URL";
        }
    },

    localNotif {
        public String getEventActionName() {
            return "Local Notification";
        }
    },

    initCollectionInviteViaFacebook {
        public String getEventActionName() {
            return "Inicio Collection Invite via Facebook";
        }
    },

    initCollectionInviteViaWhatsapp {
        public String getEventActionName() {
            return "Inicio Collection Invite via Whatsapp";
        }
    },

    initCollectionInviteViaEmail {
        public String getEventActionName() {
            return "Inicio Collection Invite via Email";
        }
    },

    extNotif {
        public String getEventActionName() {
            return "External Notification";
        }
    },

    /**
     * The constant is spelled defaulT; its reported string is "Default".
     */
    defaulT {
        public String getEventActionName() {
            return "Default";
        }
    },

    upateBBDD {
        public String getEventActionName() {
            return "UpdateContents";
        }
    },

    /**
     * Reports "Subscribe"; deleteApp below reports "Unsubscribe", so these strings differ from the
     * constant names.
     */
    downloadApp {
        public String getEventActionName() {
            return "Subscribe";
        }
    },

    deleteApp {
        public String getEventActionName() {
            return "Unsubscribe";
        }
    },

    suggest {
        public String getEventActionName() {
            return "Suggest";
        }
    },

    initLogin {
        public String getEventActionName() {
            return "Inicio Login";
        }
    },

    successLogin {
        public String getEventActionName() {
            return "Success Login";
        }
    },

    /**
     * The three AppInvGoogle constants follow the same Inicio, Success, Error pattern as the
     * Facebook ones.
     */
    initAppInvGoogle {
        public String getEventActionName() {
            return "Inicio AppInvGoogle";
        }
    },

    okAppInvGoogle {
        public String getEventActionName() {
            return "Success AppInvGoogle";
        }
    },

    koAppInvGoogle {
        public String getEventActionName() {
            return "Error AppInvGoogle";
        }
    },

    initShare {
        public String getEventActionName() {
            return "Inicio Share";
        }
    },

    commentate {
        public String getEventActionName() {
            return "Comentar";
        }
    },

    /**
     * The semicolon after this constant closes the list; new constants go before it, each with its
     * own body.
     */
    seeComments {
        public String getEventActionName() {
            return "Ver Comentarios";
        }
    };

    /**
     * Every constant must override this, so adding a constant without a getEventActionName body
     * fails to compile.
     */
    public abstract String getEventActionName();
}
