// Stand-in for the account sign-in SDK; nobody is ever signed in.
package com.baidu.sapi2.result;

import java.util.HashMap;
import java.util.Map;

public class GetTplStokenResult {

    public final Map<String, String> tplStokenMap = new HashMap<String, String>();
}
