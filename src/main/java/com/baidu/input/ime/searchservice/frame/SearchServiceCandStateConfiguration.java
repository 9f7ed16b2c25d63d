/*
 * An immutable set of values that says how to enter the search-service state, built through the
 * nested Builder. The defaults are no content, type 0 (which applyConfiguration treats as nothing
 * to apply), autoFocus true and returnToStandard false. The fields are package-private, so the
 * candidate states in this package read them directly.
 */
package com.baidu.input.ime.searchservice.frame;

public class SearchServiceCandStateConfiguration {


  final String content;
  final int type;
  final boolean autoFocus;
  final boolean returnToStandard;

  public SearchServiceCandStateConfiguration(Builder builder) {
    super();
    this.content = builder.content;
    this.type = builder.type;
    this.autoFocus = builder.autoFocus;
    this.returnToStandard = builder.returnToStandard;
  }


  /**
   * Each setter returns the builder, so calls can be chained. build copies the current values into
   * a new configuration, and later setter calls do not change configurations already built.
   */
  public static class Builder {
    private String content = null;
    private int type = 0;
    private boolean autoFocus = true;
    private boolean returnToStandard = false;

    public Builder setContent(final String content) {
      this.content = content;
      return this;
    }

    public Builder setType(final int type) {
      this.type = type;
      return this;
    }

    public Builder setReturnToStandard(boolean returnToStandard) {
      this.returnToStandard = returnToStandard;
      return this;
    }

    public Builder setAutoFocus(boolean autoFocus) {
      this.autoFocus = autoFocus;
      return this;
    }

    public SearchServiceCandStateConfiguration build() {
      return new SearchServiceCandStateConfiguration(this);
    }

  }
}
