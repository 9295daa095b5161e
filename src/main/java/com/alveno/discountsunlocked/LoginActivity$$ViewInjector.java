/*
 * Butter Knife binder for LoginActivity: inject finds each view by id and stores it in the
 * matching package-visible field, and reset nulls both fields again. ButterKnife.inject(this) in
 * LoginActivity.onCreate runs it, so the fields are set only after that call.
 */
package com.alveno.discountsunlocked;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import butterknife.ButterKnife;

// Generated code from Butter Knife. Do not modify!
public class LoginActivity$$ViewInjector<T extends LoginActivity> implements ButterKnife.Injector<T> {
  @Override public void inject(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    // findRequiredView fails at runtime, with a message naming the field, if the layout lacks the
    // id.
    view = finder.findRequiredView(source, R.id.input_keys_id, "field '_memberId'");
    target._memberId = finder.castView(view, R.id.input_keys_id, "field '_memberId'");
    view = finder.findRequiredView(source, R.id.btn_login, "field '_loginButton'");
    target._loginButton = finder.castView(view, R.id.btn_login, "field '_loginButton'");
  }

  @Override public void reset(T target) {
    target._memberId = null;
    target._loginButton = null;
  }
}
