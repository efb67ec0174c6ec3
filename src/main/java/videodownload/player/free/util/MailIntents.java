/*
 * Builds a send intent from a parsed MailTo; the message/rfc822 type keeps the chooser to apps
 * that handle email.
 */
package videodownload.player.free.util;

import android.content.Intent;
import android.net.MailTo;

/**
 * Intents for mailto: links met in a page.
 */
public class MailIntents {

    /**
     * A send intent filled from the link's address, subject, body and copy list, for any mail app.
     */
    public static Intent newEmailIntent(MailTo mailTo) {
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("message/rfc822");
        // EXTRA_EMAIL expects a String array, so the "to" value is wrapped as its only element,
        // while cc is passed as a plain string.
        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{mailTo.getTo()});
        intent.putExtra(Intent.EXTRA_SUBJECT, mailTo.getSubject());
        intent.putExtra(Intent.EXTRA_TEXT, mailTo.getBody());
        intent.putExtra(Intent.EXTRA_CC, mailTo.getCc());
        return intent;
    }
}
