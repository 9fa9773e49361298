/*
 * Receives the final answer to the ordered settings broadcast sent by WorkspaceConfigStore. It
 * puts the result extras and their parsed config into the two shared holders, then releases the
 * waiting caller through the latch.
 */
package io.github.caldalin.nextep.config;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import java.util.concurrent.CountDownLatch;

import unnamed.DialogHolder;

public final class ConfigResultReceiver extends BroadcastReceiver {

  private final DialogHolder bundleHolder;
  private final DialogHolder configHolder;
  private final CountDownLatch latch;

  public ConfigResultReceiver(
      DialogHolder bundleHolder,
      DialogHolder configHolder,
      CountDownLatch latch) {
    this.bundleHolder = bundleHolder;
    this.configHolder = configHolder;
    this.latch = latch;
  }

  @Override
  public void onReceive(Context context, Intent intent) {
    // Only an answer carrying this result code holds settings extras.
    if (getResultCode() == 35001) {
      bundleHolder.value = getResultExtras(false);
      configHolder.value = WorkspaceConfigStore.INSTANCE.fromBundle((Bundle) bundleHolder.value);
    }
    // Counted down on every answer, whether the code matches or not, so the waiting thread wakes
    // before its timeout.
    latch.countDown();
  }
}
