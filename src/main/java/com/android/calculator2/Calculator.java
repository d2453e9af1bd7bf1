package com.android.calculator2;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.launch.AppLaunchHelper;

import com.quanevik.hidemaster.R;
import com.quanevik.hidemaster.ui.MainActivity;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.ArrayList;
import java.util.List;

/**
 * The launch disguise: a plain calculator. "=" on exactly the launch password opens the main
 * screen instead of calculating.
 */
public class Calculator extends AppCompatActivity implements View.OnClickListener {

    public static final String OPERATORS = "+−×÷";
    public static final int[] BUTTON_IDS = {R.id.calc_0, R.id.calc_1, R.id.calc_2, R.id.calc_3, R.id.calc_4,
            R.id.calc_5, R.id.calc_6, R.id.calc_7, R.id.calc_8, R.id.calc_9, R.id.calc_add, R.id.calc_sub,
            R.id.calc_mul, R.id.calc_div, R.id.calc_eq, R.id.calc_clear};

    public TextView display;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_calculator);
        display = findViewById(R.id.calc_display);
        for (int id : BUTTON_IDS) {
            findViewById(id).setOnClickListener(this);
        }
    }

    @Override
    public void onClick(View v) {
        String text = display.getText().toString();
        // a key after the error starts a new entry, as after C
        if (text.equals("错误")) {
            text = "";
        }
        if (v.getId() == R.id.calc_clear) {
            display.setText("");
        } else if (v.getId() == R.id.calc_eq) {
            if (AppLaunchHelper.checkPassword(getApplicationContext(), text)) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
            } else if (!text.isEmpty()) {
                display.setText(evaluate(text));
            }
        } else {
            String key = ((TextView) v).getText().toString();
            boolean isOperator = OPERATORS.contains(key);
            // an operator follows a number only; a second one replaces the first
            if (isOperator && (text.isEmpty() || OPERATORS.indexOf(text.charAt(text.length() - 1)) >= 0)) {
                text = text.isEmpty() ? text : text.substring(0, text.length() - 1);
                display.setText(text.isEmpty() ? "" : text + key);
            } else {
                display.setText(text + key);
            }
        }
    }

    /**
     * Evaluates numbers joined by + − × ÷, × and ÷ first; "错误" for a division by zero.
     */
    public static String evaluate(String expression) {
        List<BigDecimal> numbers = new ArrayList<>();
        List<Character> operators = new ArrayList<>();
        StringBuilder number = new StringBuilder();
        for (char c : expression.toCharArray()) {
            if (OPERATORS.indexOf(c) >= 0) {
                numbers.add(new BigDecimal(number.toString()));
                operators.add(c);
                number.setLength(0);
            } else {
                number.append(c);
            }
        }
        if (number.length() == 0) {
            operators.remove(operators.size() - 1);
        } else {
            numbers.add(new BigDecimal(number.toString()));
        }
        // × and ÷ fold into the number on their left
        for (int i = 0; i < operators.size(); ) {
            char op = operators.get(i);
            if (op == '×' || op == '÷') {
                BigDecimal right = numbers.remove(i + 1);
                if (op == '÷' && right.signum() == 0) {
                    return "错误";
                }
                numbers.set(i, op == '×' ? numbers.get(i).multiply(right)
                        : numbers.get(i).divide(right, 10, RoundingMode.HALF_UP));
                operators.remove(i);
            } else {
                i++;
            }
        }
        BigDecimal result = numbers.get(0);
        for (int i = 0; i < operators.size(); i++) {
            result = operators.get(i) == '+' ? result.add(numbers.get(i + 1)) : result.subtract(numbers.get(i + 1));
        }
        return result.stripTrailingZeros().toPlainString();
    }
}
