// Stand-in for QRGen's SMS scheme, which Central's QRGen 2.0 lacks: holds a number and a subject.
package net.glxn.qrgen.core.scheme;

public class SMS {
    private String number;
    private String subject;

    public void setNumber(String number) {
        this.number = number;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String generateString() {
        return "sms:" + number + ":" + subject;
    }
}
