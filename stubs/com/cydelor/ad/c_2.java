// Stand-in for the maker's ad SDK (com.cydelor.ad.c_2): an ad error given to the failure callbacks.
// The stand-in's loads always succeed, so it only carries a message.
package com.cydelor.ad;

public class c_2 {
    private final String message;

    public c_2(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
