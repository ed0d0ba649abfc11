package oicq.wlogin_sdk.hotfix;

/**
 * Base of the hotfix configs: the type code each one sets.
 */
public class BaseConfig
{
    /**
     * Zero until a subclass sets it.
     */
    public int type;
}
