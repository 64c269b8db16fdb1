package com._1c.installer.logic.impl.session;

import com._1c.packaging.model.shared.ComponentKey;
import com._1c.packaging.model.shared.ProductKey;
import com.e1c.g5.i18n.DefaultString;
import com.e1c.g5.i18n.Localizable;
import com.e1c.g5.i18n.LocalizableFactory;

import java.nio.file.Path;

/**
 * Список локализуемых сообщений, которые могут быть показаны в UI.
 */
@Localizable
public interface IMessagesList {

    /**
     * Инстанс с методами для получения сообщений.
     */
    IMessagesList Messages = LocalizableFactory.create(IMessagesList.class);

    /**
     * @return сообщение, если не удалось запустить приложение под администратором.
     */
    @DefaultString("User mode installation is not supported yet. You must run 1C:Enterprise Installer with administrator privileges.")
    String mustBeRunByAdmin();

    /**
     * @return сообщение, похожее на "Unexpected exception."
     */
    @DefaultString("Unexpected exception.")
    String unexpectedException();

    /**
     * @return сообщение о том, что установка начата.
     */
    @DefaultString("Software update has been started.")
    String installationStarted();

    /**
     * @return сообщение, что пользователь подтвердил установку несмотря на предупреждения проверки аппаратной части.
     */
    @DefaultString("User confirmed installation regardless of the hardware validation warnings.")
    String logHardwareConfirmation();

    /**
     * @return сообщение, что пользователь подтвердил установку несмотря на предупреждения проверки подписи дистрибутива.
     */
    @DefaultString("User confirmed installation regardless of the signature validation warnings.")
    String logUserConfirmation();

    /**
     * @return сообщение, что пользователь подтвердил установку несмотря на запущенные сервисы.
     */
    @DefaultString("User confirmed installation regardless of the running services. 1C:Installer will try to stopthem.")
    String logServicesConfirmation();

    /**
     * @return сообщение, похожее на "Product acme is chosen for installation."
     */
    @DefaultString("Product {0} is chosen for installation.")
    String productChoosenForInstallation(ProductKey productKey);

    /**
     * @return сообщение, похожее на "Component acme.platform of product acme is choosen for installation."
     */
    @DefaultString("Component {1} of product {0} is choosen for installation.")
    String productComponentChoosenForInstallation(ProductKey productKey, ComponentKey component);

    /**
     * @return сообщение, похожее на "Product acme is choosen for uninstallation."
     */
    @DefaultString("Product {0} is choosen for uninstallation.")
    String productChoosenForUninstallation(ProductKey productKey);

    /**
     * @return сообщение, похожее на "Component acme.platform of product acme is choosen for uninstallation."
     */
    @DefaultString("Component {1} of product {0} is choosen for uninstallation.")
    String productComponentChoosenForUninstallation(ProductKey productKey, ComponentKey component);

    /**
     * @return сообщение, похожее на "Product acme is choosen for modification."
     */
    @DefaultString("Product {0} is choosen for modification.")
    String productChoosenForModification(ProductKey productKey);

    /**
     * @return сообщение, похожее на "Failed to open distro C://distro."
     */
    @DefaultString("Failed to open distro {0}.")
    String failedToOpenDistro(Path distroPath);

    /**
     * @param componentKey компонент, для которого отключается создание службы
     * @return сообщение, похожее на "Service creation is disabled for component "acme.platform".
     */
    @DefaultString("Service creation is disabled for component \"{0}\".")
    String serviceCreationIsDisabledFor(ComponentKey componentKey);
}
