// SKELETON: compile shell, to be written for real
package br.com.belvizo.turmadagalinha;

import androidx.appcompat.app.AppCompatActivity;

public class SubscriptionActivity extends AppCompatActivity {
}
