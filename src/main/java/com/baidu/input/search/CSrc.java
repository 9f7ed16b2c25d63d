/*
 * Pairs a subdivision source with an input type and turns the pair into a key of the form
 * app_<source name>_<type name>. Each enum constant carries the lowercase name used in that key.
 */
package com.baidu.input.search;

public class CSrc
{
  private final SubdivisionSource source;
  private final InputType inputType;

  public CSrc(SubdivisionSource source, InputType inputType)
  {
    this.source = source;
    this.inputType = inputType;
  }

  public SubdivisionSource getSubdivisionSource()
  {
    return this.source;
  }
  public InputType getInputType() {
    return this.inputType;
  }

  public enum SubdivisionSource {
    /**
     * These lowercase names, not the constant names, are what appear in built keys.
     */
    SEARCH_SDK("sdk"), SEARCH_SDK_HOT("sdkhot"), SEARCH_SDK_HISTORY("sdkhistory"), SEARCH_SDK_SUG("sdksug"), FRONT_NOTE("frontnote"), NOTE_FLOAT("notefloat"), CLIPBOARD_NOTI("clipnoti"), CLIPBOARD_BOARD("clipboard"), CLIPBOARD_FLOAT("clipfloat"), CLIPBOARD_BANNER("clipbanner"), SETTING_HOTWORD("apphotword"), SEARCH_FLOAT("searchfloat"), UC("uc"), CAND("cand"), SUGINPUT("suginput"), SDK_CARD("sdkcard"), VOICE_SEARCH_BAR("voicesearchbar"), VOICE_SEARCH_PANEL("voicesearchpanel");

    private final String name;

    private SubdivisionSource(String name) { this.name = name; }

    public String getName()
    {
      return this.name;
    }
  }

  public enum InputType
  {
    TEXT("text"), AUTO("auto");

    private final String name;

    private InputType(String name)
    {
      this.name = name;
    }

    public String getName() {
      return this.name; } 
  }

  /**
   * For SEARCH_FLOAT with AUTO this returns app_searchfloat_auto; a null source or type throws
   * NullPointerException.
   */
  public String buildKey() { return "app_" + this.source.getName() + "_" + this.inputType.getName(); }

}
