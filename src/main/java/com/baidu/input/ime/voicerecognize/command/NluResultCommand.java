/*
 * Defines the contract for commands built from natural-language recognition results. A factory
 * subclass checks an element with accepts. Given a Configuration that bundles screen bounds, the
 * element, a container view and a callback, the factory builds a command that can be executed,
 * dismissed or removed. Configuration fields are final, and the four-argument constructor leaves
 * extractedText null. The factory also checks whether the current package is one of two fixed chat
 * apps.
 */
package com.baidu.input.ime.voicerecognize.command;

import android.graphics.Rect;
import android.view.ViewGroup;
import android.view.inputmethod.ExtractedText;

import com.baidu.input.pub.Global;
import com.baidu.input.voice.presenter.nlu.NluResultElement;

public interface NluResultCommand {
  abstract class Factory<T extends NluResultElement> {

    public static class Configuration {
      public final Rect bounds;
      public final NluResultElement element;
      public final ViewGroup container;
      public final CommandFunction callback;
      public final ExtractedText extractedText;

      public Configuration(Rect bounds, NluResultElement element,
                           ViewGroup container, CommandFunction callback) {
        this(bounds, element, container, callback, null);
      }

      public Configuration(Rect bounds, NluResultElement element,
                           ViewGroup container, CommandFunction callback, ExtractedText extractedText) {
        this.bounds = bounds;
        this.element = element;
        this.container = container;
        this.callback = callback;
        this.extractedText = extractedText;
      }
    }

    public abstract NluResultCommand createCommand(Configuration configuration);

    protected abstract boolean accepts(NluResultElement element);

    /**
     * Compares the current package name against two fixed names; any other name, including null,
     * gives false.
     */
    public static boolean isSupportedChatApp() {
      return "com.tencent.mobileqq".equals(Global.getCurrentPackageName()) ||
              "com.tencent.mm".equals(Global.getCurrentPackageName());
    }
  }

  public interface CommandFunction {
    /**
     * 处理命令发生原始的事件，可以是点击等，具体见implement
     *
     * @param args 原始事件
     */
    boolean handleEvent(Object args);
    void trigger();
  }

  void dismiss();

  void remove();

  void execute();

  int getCommandType();

  int getComposingTextOperationResult();
}
