/*
 * Strips text down to its digits and builds a TextWatcher that, after every change, rewrites the
 * field by placing its digits into a mask pattern.
 */
package br.com.vallavel.socialplace.utils;

import android.text.Editable;
import android.text.TextWatcher;
import android.widget.EditText;

/** Mascara de digitacao ('#' = digito), ex.: CEP "#####-###". */
public class Mask
{
    public static String unmask(String s)
    {
        // Removes every non-digit, so "30130-010" gives "30130010".
        return s.replaceAll("[^0-9]", "");
    }

    public static TextWatcher insert(final String mask, final EditText field)
    {
        return new TextWatcher()
        {
            // Set while the watcher writes back into the field; setText fires this watcher again,
            // and the flag makes that call return early instead of looping.
            private boolean atualizando;

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after)
            {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }

            @Override
            public void afterTextChanged(Editable s)
            {
                if (atualizando) {
                    return;
                }
                String digitos = unmask(s.toString());
                StringBuilder formatado = new StringBuilder();
                int i = 0;
                for (char m : mask.toCharArray()) {
                    // Stops as soon as the digits run out, so no literal is added ahead of a
                    // missing digit. With "#####-###", the digits "301301" give "30130-1", and
                    // digits beyond the mask are dropped.
                    if (i >= digitos.length()) {
                        break;
                    }
                    if (m == '#') {
                        formatado.append(digitos.charAt(i++));
                    } else {
                        formatado.append(m);
                    }
                }
                atualizando = true;
                field.setText(formatado.toString());
                field.setSelection(formatado.length());
                atualizando = false;
            }
        };
    }
}
