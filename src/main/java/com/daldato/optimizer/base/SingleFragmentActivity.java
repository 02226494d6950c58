package com.daldato.optimizer.base;

/**
 * Base of a screen that hosts one full-screen piece of work (a fragment it adds itself).
 */
public class SingleFragmentActivity extends BaseActivity {
}
