package oicq.wlogin_sdk.hotfix;

import com.tencent.ysdk.framework.hotfix.impl.Fix;

/**
 * Config whose only own setting is the 1026 type code.
 */
public class HotfixConfig extends BaseConfig
{
    public HotfixConfig()
    {
     // type code of this config
     type=1026;
     Class<Fix> fixClass = Fix.class;
    }
}
