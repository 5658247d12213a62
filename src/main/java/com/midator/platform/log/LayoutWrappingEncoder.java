/*
 * Encodes each event as the text its layout produces, converted to bytes with the configured
 * charset or, when none is set, the platform default; header and footer are empty.
 */
package com.midator.platform.log;

import ch.qos.logback.core.Layout;
import ch.qos.logback.core.encoder.EncoderBase;

import java.nio.charset.Charset;

public class LayoutWrappingEncoder<E> extends EncoderBase<E> {
    protected Layout<E> layout;
    private Charset charset;


    @Override
    public byte[] headerBytes()
    {
        return new byte[0];
    }

    @Override
    public byte[] encode(E event)
    {
        // The layout must be set before the first encode, since nothing here assigns it.
        String txt = layout.doLayout(event);
        return convertToBytes(txt);
    }

    @Override
    public byte[] footerBytes()
    {
        return new byte[0];
    }


    private byte[] convertToBytes(String s)
    {
        if (charset == null)
        {
            return s.getBytes();
        }
        else
        {
            return s.getBytes(charset);
        }
    }
}
