/*
 * Subclasses the QRGen SMS scheme. The setters store their arguments here and generateString joins
 * them as smsto:number:subject, so 5551234 and Hi give smsto:5551234:Hi.
 */
package com.talvoro.barcodescanner_barcodereader;

import net.glxn.qrgen.core.scheme.SMS;

public class MySMS extends SMS {
    String number;
    String subject;
    @Override
    public String generateString() {
        return "smsto:"
                + number
                + ":"
                + subject;
    }

    @Override
    public void setNumber(String number) {
        this.number = number;
    }

    @Override
    public void setSubject(String subject) {
        this.subject = subject;
    }

}
