/*
 * Defines an executable update command and a factory that decides whether one is due.
 */
package com.baidu.input.runner.update;

public abstract interface IUpdateCommand
{
  public abstract void execute();
  
  public static abstract interface IUpdateCommandFactory
  {
    public abstract IUpdateCommand createCommand();
    
    public abstract boolean shouldUpdate();
  }
}
