// Stand-in for the maker's ad SDK (com.cydelor.ad.BaseAdError): an ad error given to the failure
// callbacks. The stand-in's loads always succeed, so it only carries a message.
package com.cydelor.ad;

public class BaseAdError {
    private final String message;

    public BaseAdError(String message) {
        this.message = message;
    }

    @Override
    public String toString() {
        return message;
    }
}
