// SKELETON: compile shell, to be written for real
package br.com.belvizo.balboa.activities;

public abstract class ZUOptionsActivity extends ZUActivity {
    protected abstract String getAppName();
}
