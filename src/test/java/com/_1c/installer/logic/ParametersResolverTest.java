/*
 * Opens a session on the demo distribution, takes the resolver from the injector, and checks how
 * #{...} placeholders are filled from product and component keys, descriptor names and deployment
 * parameters. The second test shows that #{product.home} cannot be resolved before the product is
 * installed.
 */
package com._1c.installer.logic;

import com._1c.installer.logic.session.IParametersResolver;
import com._1c.installer.logic.session.install.UserConfiguredDeploymentParameters;

import java.util.Map;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * #{...} parameters are resolved from the keys, the distribution and the deployment parameters.
 */
public class ParametersResolverTest extends InstallerTestSupport {

    @Test
    public void resolvesProductComponentAndDeploymentParameters() throws Exception {
        openSession(demoDistro("distro", "1.0.0").dir);
        IParametersResolver resolver = injector.getInstance(IParametersResolver.class);
        // No host is given for the server, and the expected text shows the host falling back to
        // localhost; the port 8080 comes from the map.
        UserConfiguredDeploymentParameters deployment =
                new UserConfiguredDeploymentParameters(false, Map.of(), Map.of(SERVER, 8080));

        String resolved = resolver.resolve(DEMO, SERVER, "#{product.name} #{product.id} #{product.version}"
                + " #{product.arch} #{component.name} #{component.id} #{component.version} #{component.arch}"
                + " http://#{component.deploymentParameters.host}:#{component.deploymentParameters.port}", deployment);

        assertEquals("Demo demo 1.0.0 anyarch Server server 1.0.0 anyarch http://localhost:8080", resolved);
        // A component context resolves names and ids without any deployment parameters.
        assertEquals("demo Server", resolver.resolve(resolver.componentContext(DEMO, SERVER),
                "#{product.id} #{component.name}"));
        // The installer descriptor gives no name, and the expected text shows the id used instead;
        // #{product.id} stays as written because this context has no product.
        assertEquals("1c-enterprise-installer #{product.id}", resolver.resolve(resolver.InstallerComponentContext(
                component("1c-enterprise-installer", "1.0.0")), "#{component.name} #{product.id}"));
    }

    @Test(expected = IllegalStateException.class)
    public void productHomeNeedsAnInstallation() throws Exception {
        openSession(demoDistro("distro", "1.0.0").dir);

        // Nothing was installed in this session, so the product home is unknown and resolving it
        // throws IllegalStateException.
        injector.getInstance(IParametersResolver.class).resolve(DEMO, null, "#{product.home}", null);
    }
}
