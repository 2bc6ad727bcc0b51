/*
 * Checks that MySMS joins a number and a subject into an smsto: string, with a colon before each.
 */
package com.talvoro.barcodescanner_barcodereader;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class MySMSTest {
    @Test
    public void generatesAnSmstoUriOfNumberAndSubject() {
        MySMS sms = new MySMS();
        sms.setNumber("555-1");
        sms.setSubject("Hi");
        assertEquals("smsto:555-1:Hi", sms.generateString());
    }
}
