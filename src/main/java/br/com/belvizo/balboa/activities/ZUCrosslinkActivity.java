// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.activities;

import androidx.appcompat.app.AppCompatActivity;

public class ZUCrosslinkActivity extends AppCompatActivity {
}
