/*
 * Formats numbers as Brazilian currency text.
 */
package br.com.vallavel.socialplace.app;

import java.text.NumberFormat;
import java.util.Locale;

/** Utilitarios de formatacao. */
public class HelpfullTools
{
    /** Valor em reais, ex.: "R$ 60,00". */
    public static String getFormatedStringToCurrencyStandard(double value)
    {
        // Non-breaking spaces the formatter may place after the symbol become plain spaces, giving
        // text like "R$ 60,00".
        return NumberFormat.getCurrencyInstance(new Locale("pt", "BR")).format(value)
                .replace('\u00A0', ' ').replace('\u202F', ' ');
    }
}
