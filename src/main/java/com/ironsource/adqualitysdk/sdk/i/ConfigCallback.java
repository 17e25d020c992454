/*
 * Reports one of two initialization failures, a config load timeout or no network connection, to
 * the enclosing s$1 object's outer instance. Each callback passes an ISAdQualityInitError value
 * and a message string that decode builds at runtime to s.access$62400. decode holds the d.ｋ
 * monitor for its whole run.
 */
package com.ironsource.adqualitysdk.sdk.i;

import android.graphics.Color;
import android.text.TextUtils;
import android.view.ViewConfiguration;

import com.ironsource.adqualitysdk.sdk.ISAdQualityInitError;

final class ConfigCallback implements ao.a_2 {
    @Override
    public final void ﻛ() {
        // seed1 and seed2 advance on every callback, and each is kept in the range 0 to 127 by the
        // % 128.
        int next = seed1 + 59;
        seed2 = next % 128;
        int parity = next % 2;
        // The Android calls inside the arguments only feed arithmetic that produces decode's mode,
        // rotation, length and shift values.
        s.access$62400(this.owner.this$0, ISAdQualityInitError.CONFIG_LOAD_TIMEOUT, decode(false, 30 - TextUtils.indexOf("", "", 0), "", 35 - (android.os.Process.getThreadPriority(0) + 20 >> 6), 219 - TextUtils.lastIndexOf("", '0', 0, 0)).intern());
        int after = seed2 + 35;
        seed1 = after % 128;
        int afterParity = after % 2;
    }

    @Override
    public final void ｋ() {
        int next = seed1 + 55;
        seed2 = next % 128;
        int parity = next % 2;
        // Same path as the timeout callback, but the message is decoded with reversal turned on.
        s.access$62400(this.owner.this$0, ISAdQualityInitError.NO_NETWORK_CONNECTION, decode(true, 7 - Color.green(0), "", (ViewConfiguration.getTapTimeout() >> 16) + 21, 228 - (ViewConfiguration.getFadingEdgeLength() >> 16)).intern());
        int after = seed2 + 105;
        seed1 = after % 128;
        if ((after % 2 == 0 ? 1 : 0) != 1) {
            return;
        }
        try {
            ((ConfigCallback) null).superHashCode();
            throw null;
        } catch (Throwable e) {
            throw e;
        }
    }

    /**
     * The owner's this$0 is the object that both callbacks forward their error to.
     */
    ConfigCallback(s$1 outer) {
        this.owner = outer;
    }

    // Shifts every char by prefix minus key, rotates the result left by decKey and optionally reverses it.
    private static String decode(boolean decMode, int decKey, String keyfile, int length, int prefix) {
        char[] source = (char[]) (keyfile != null ? keyfile.toCharArray() : keyfile);
        String str;
        // The loop index and scratch char are static fields on d, which this method writes, so the
        // whole body runs under one lock.
        synchronized (d.ｋ) {
            char[] result = new char[length];
            d.ﾒ = 0;
            while (d.ﾒ < length) {
                d.ﾇ = source[d.ﾒ];
                result[d.ﾒ] = (char) (d.ﾇ + prefix);
                result[d.ﾒ] = (char) (result[d.ﾒ] - key);
                d.ﾒ++;
            }
            if (decKey > 0) {
                d.ﻐ = decKey;
                char[] copy = new char[length];
                System.arraycopy(result, 0, copy, 0, length);
                System.arraycopy(copy, 0, result, length - d.ﻐ, d.ﻐ);
                System.arraycopy(copy, d.ﻐ, result, 0, length - d.ﻐ);
            }
            if (decMode) {
                char[] reversed = new char[length];
                d.ﾒ = 0;
                while (d.ﾒ < length) {
                    reversed[d.ﾒ] = result[(length - d.ﾒ) - 1];
                    d.ﾒ++;
                }
                result = reversed;
            }
            str = new String(result);
        }
        return str;
    }

    private int superHashCode() {
        return super.hashCode();
    }

    private static int seed1 = 1;
    private static int seed2;
    /**
     * Subtracted from every char after prefix is added, so the net shift is prefix minus 128. For
     * example, prefix 130 moves each char up by 2.
     */
    private static int key = 128;

    private s$1 owner;
}
