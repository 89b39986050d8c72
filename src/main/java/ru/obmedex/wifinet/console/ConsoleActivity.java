/*
 * Gives a screen with a text field and a button that stores a string in the "preferences" shared
 * preferences when the input reads set(key, value), and shows an "Unknown command" toast for any
 * other input.
 */
package ru.obmedex.wifinet.console;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import ru.obmedex.wifinet.R;

public class ConsoleActivity extends AppCompatActivity {
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.console_activity);
        EditText input = findViewById(R.id.console_input);
        Button enter = findViewById(R.id.console_enter);
        SharedPreferences preferences = getSharedPreferences("preferences", MODE_PRIVATE);

        // Accepts commands of the form set(key, value)
        enter.setOnClickListener((v) -> {

            // Trimming lets surrounding spaces through, so " set(a,b) " is accepted.
            String inputString = input.getText().toString().trim();

            // startsWith is checked first, so empty input is rejected before charAt would read
            // index -1.
            if (inputString.startsWith("set(") && inputString.charAt(inputString.length() - 1) == ')') {
                String command = inputString.replaceFirst("set\\(", "");

                if (command.length() > 0) {
                    // Drops the closing parenthesis; "set()" leaves empty arguments and ends at
                    // the toast.
                    String arguments = command.substring(0, command.length() - 1);

                    if (arguments.length() > 0) {
                        // Limit 2 keeps later commas in the value: "set(k, a,b)" gives key "k" and
                        // value "a,b".
                        String[] keyValue = arguments.split(",", 2);

                        // Input without a comma gives one element and is rejected; the key is not
                        // trimmed, so "set( k,v)" stores under " k".
                        if (keyValue.length == 2 && keyValue[0].length() > 0) {
                            String key = keyValue[0];
                            String value = keyValue[1].trim();
                            // apply writes in the background; returning here skips the toast.
                            preferences.edit().putString(key, value).apply();
                            input.setText("");
                            return;
                        }
                    }
                }
            }
            Toast.makeText(this.getApplicationContext(), "Unknown command", Toast.LENGTH_SHORT).show();
        });
    }
}
