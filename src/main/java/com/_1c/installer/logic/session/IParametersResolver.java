package com._1c.installer.logic.session;

import com._1c.installer.logic.session.install.UserConfiguredDeploymentParameters;
import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;

import javax.annotation.Nonnull;
import javax.annotation.Nullable;

/**
 * Two lookup styles: explicit keys with user parameters, or a context built by the methods below.
 * The context declares no members. The key-based resolve may return null.
 */
public interface IParametersResolver {
    
    // -------------------- Контекст разрешения --------------------
    
    public static interface IResolutionContext {}
    
    // -------------------- Методы резолва параметров --------------------
    
    /**
     * Разрешение значения параметра.
     * 
     * @param productKey
     *            ключ продукта
     * @param componentKey
     *            ключ компонента
     * @param parameterName
     *            имя разрешаемого параметра
     * @param deploymentParameters
     *            параметры, указанные пользователем
     */
    @Nullable
    String resolve(@Nullable ProductKey productKey, @Nullable ComponentKey componentKey,
                   @Nullable String parameterName,
                   @Nullable UserConfiguredDeploymentParameters deploymentParameters);
    
    /**
     * Разрешение значения параметра.
     * 
     * @param parameterName
     *            имя разрешаемого параметра
     */
    String resolve(IResolutionContext context, @Nullable String parameterName);
    
    // -------------------- Методы построения контекста --------------------
    
    @Nonnull
    IResolutionContext productContext(ProductKey key);
    
    @Nonnull
    IResolutionContext componentContext(ProductKey key, ComponentKey componentToInstall);
    
    /**
     * This context takes only a component key, with no product key.
     */
    @Nonnull
    IResolutionContext InstallerComponentContext(ComponentKey componentToInstall);
}
