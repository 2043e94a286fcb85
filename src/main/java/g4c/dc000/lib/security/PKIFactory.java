package g4c.dc000.lib.security;

import g4c.dc000.lib.config.ConfigHandler;
import g4c.dc000.lib.config.ConfigManager;
import g4c.dc000.lib.log.Logger;

public class PKIFactory {
	/**
	 * Created eagerly when the class loads. Every caller shares this one instance.
	 */
	private static PKIFactory instance = new PKIFactory();
	private ConfigHandler config = null;
	
private PKIFactory() 
{
	super();
	this.init();
}

/**
 * PKIFactory 인스턴스를 리턴한다.
 */
public static PKIFactory getInstance() 
{
	return instance;
}

private void init() 
{
}

/**
 * 설정된 PKIUtil.program 클래스를 serviceAlias 인자로 생성하여 리턴한다.
 */
public PKIInterface getApp(String serviceAlias) throws Exception 
{
	String appName = "";
	PKIInterface app = null;
	
	// Each call reads this alias's handler into its own variable; the instance is shared.
	ConfigHandler config = ConfigManager.getInstance().getConfigHandler(serviceAlias, "security");
	if(config != null)
	{
		appName = config.getConfig("PKIUtil.program");
		Logger.info.println(new StringBuffer("PKIUtil.program|").append(appName).toString());
		
		// The named class must implement PKIInterface and have a public constructor taking one
		// String. Otherwise reflection or cast exceptions propagate.
		app = (PKIInterface)Class.forName(appName).getConstructor(new Class[]{Class.forName("java.lang.String")}).newInstance(new Object[]{serviceAlias});
	
		return app;
	}
	else
	{
		throw new Exception(new StringBuffer(getClass().getName()).append("==> config is null").toString());
	}
}

} // PKIFactory class 종료
