/*
 * Factory that wraps each given PermissionHost in a new DefaultHostRequest.
 */
package app.core;

public class ProviderFactory2 implements RequestFactories.Factory
{
	@Override
	public HostRequest create(PermissionHost activityHost) {
		return new DefaultHostRequest(activityHost);
	}
}
