package com.torvaren.customs.activity;

import com.torvaren.customs.util.Util;

import org.configurator.Instance;

/**
 * Write-off variant that fills the debit from the declaration referenced by the calc rule.
 */
public class KdtComissionWriteOffActivity extends ComissionWriteOffActivity {
    /**
     * For KDT sets other value of the <samp>declaraionType</samp> attriute.
     *
     * @param   debit write-off instance, that must be updated
     * @param   doc copy of the debit instance dowument
     * @param   calc selected rule by which we write-off the money
     */
    @Override
    protected void setDebitAddInfo (final Instance debit,
                                    final Instance doc,
                                    final Instance calc) {

        Util.set (debit, Util.get (calc, "payment.code"), "paymentCode");

        Instance decl = (Instance) Util.get (calc, "declaration");

        // The first value is used only when the declaration is a KDTTs instance. Any other
        // declaration gets the second value.
        if (Util.instanceOf (decl, "KDTTs"))
            Util.set (debit, "\u041a\u0422\u0421", "declarationType");
        else
            Util.set (debit, "\u041a\u0414\u0422", "declarationType");

        Util.set (debit, Util.get (decl, "outNumber"), "outNumber");
        Util.set (debit, Util.get (decl, "declarationDate"), "declarationDate");
        // The declaration's regNumC is written to the debit's regNumber.
        Util.set (debit, Util.get (decl, "regNumC"), "regNumber");
    }
}
