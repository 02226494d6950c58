// Stand-in for the cloud-phone player SDK's event listener (com.shouzhiyun.play.f_2, obfuscated
// name; not served): the callbacks that the player makes; none is made here.
package com.shouzhiyun.play;

public abstract class f_2 {

    public void e(int error, int offset) {
    }

    public void f(int state, int videoState) {
    }

    public void i(int value) {
    }

    public void j(int value) {
    }

    public void k(int value) {
    }

    public void l(int value) {
    }

    public void m(int value) {
    }

    public void H(String controlState) {
    }

    public void onConnected() {
    }
}
