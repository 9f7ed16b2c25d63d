/*
 * Runs the update commands that are due, one pass per execute call. The constructor builds a fixed
 * list of factories. Each pass asks every factory in list order whether an update is due, queues
 * the commands it creates, appends a final command that clears the ready flag, and hands the queue
 * to the invoker's single background thread. That thread runs tasks one at a time in submission
 * order, so commands start in list order and the reset runs after every queued execute has
 * returned.
 */
package com.baidu.input.runner.update;

import android.content.Context;

import com.baidu.FeatureSwitch;
import com.baidu.input.network.util.NetworkStateUtils;
import com.baidu.input.pub.Global;
import com.baidu.input.pub.StrGroup;
import com.baidu.input.runner.update.factory.AdInfoUpdateCommandFactory;
import com.baidu.input.runner.update.factory.AsAppGuideUpdateCommandFactory;
import com.baidu.input.runner.update.factory.AsAppInstalledUpdateCommandFactory;
import com.baidu.input.runner.update.factory.AsAppShortCutUpdateCommandFactory;
import com.baidu.input.runner.update.factory.ClassifyImgUpdateCommandFactory;
import com.baidu.input.runner.update.factory.CloudWhiteListUpdateCommandFactory;
import com.baidu.input.runner.update.factory.DefaultUpdateCommandFactory;
import com.baidu.input.runner.update.factory.NotificationUpdateCommandFactory;
import com.baidu.input.runner.update.factory.SettingsCheckUpdateCommandFactory;
import com.baidu.input.runner.update.factory.SyncCikuUpdateCommandFactory;
import com.baidu.input.runner.update.factory.SyncDnUpdateCommandFactory;
import com.baidu.input.runner.update.factory.UploadBBMUpdateCommandFactory;
import com.baidu.input.runner.update.factory.UploadLogUpdateCommandFactory;
import com.baidu.input.runner.update.factory.UploadLongLogUpdateCommandFactory;
import com.baidu.input.runner.update.factory.UploadTraceUpdateCommandFactory;
import com.baidu.input.runner.update.factory.UploadWaterflowUpdateCommandFactory;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public final class NewUpdateRunner
{
  private Context context;
  private List<IUpdateCommand.IUpdateCommandFactory> factories;
  private UpdateCommandInvoker invoker;
  
  public NewUpdateRunner(Context context)
  {
    this.context = context.getApplicationContext();
    this.factories = new ArrayList();
    this.invoker = new UpdateCommandInvoker();
    addFactories();
  }
  
  /**
   * List order is the run order within a pass; moving a factory changes when its command runs
   * relative to the others.
   */
  private void addFactories()
  {
    this.factories.add(new NotificationUpdateCommandFactory(this.context));
    this.factories.add(new SettingsCheckUpdateCommandFactory(this.context));
    this.factories.add(new AdInfoUpdateCommandFactory(this.context));
    this.factories.add(new CloudWhiteListUpdateCommandFactory(this.context));
    this.factories.add(new SyncCikuUpdateCommandFactory(this.context));
    this.factories.add(new SyncDnUpdateCommandFactory(this.context));
    this.factories.add(new AsAppGuideUpdateCommandFactory(this.context));
    this.factories.add(new AsAppInstalledUpdateCommandFactory(this.context));
    this.factories.add(new AsAppShortCutUpdateCommandFactory(this.context));
    this.factories.add(new UploadBBMUpdateCommandFactory(this.context));
    this.factories.add(new UploadWaterflowUpdateCommandFactory(this.context));
    this.factories.add(new UploadLogUpdateCommandFactory(this.context));
    this.factories.add(new UploadLongLogUpdateCommandFactory(this.context));
    this.factories.add(new UploadTraceUpdateCommandFactory(this.context));
    this.factories.add(new DefaultUpdateCommandFactory(this.context));
    this.factories.add(new ClassifyImgUpdateCommandFactory(this.context));
  }
  
  public final void execute()
  {
    // With the screen locked the pass is skipped entirely, so the ready flag is neither set nor
    // cleared.
    if (FeatureSwitch.isScreenLocked()) {
      return;
    }
    // Set before any shouldUpdate call; it stays true until the final queued command clears it on
    // the background thread.
    Global.setReady(true);
    NetworkStateUtils.refreshNetworkState(this.context);
    StrGroup.loadResources(this.context, false);
    Iterator iterator = this.factories.iterator();
    while (iterator.hasNext())
    {
      IUpdateCommand.IUpdateCommandFactory factory = (IUpdateCommand.IUpdateCommandFactory)iterator.next();
      // shouldUpdate runs on the caller's thread; only createCommand's result is deferred to the
      // executor.
      if (factory.shouldUpdate()) {
        this.invoker.add(factory.createCommand());
      }
    }
    // Queued last, so Global.setReady(false) runs only after every earlier command's execute
    // returns.
    this.invoker.add(new IUpdateCommand()
    {
      public void execute()
      {
        Global.setReady(false);
      }
    });
    // Returns as soon as every command is submitted; the commands run later.
    this.invoker.drainQueue();
  }
}
