/*
 * Groups the checked exceptions of the configuration package as nested classes under one abstract
 * holder. Each concrete subclass puts its own fixed description and ": " in front of the message,
 * so a WrongDeviceSettings built from "X" reads "Недопустимая конфигурация устройства: X".
 */
package info.jalralor.config.bankboard;

public abstract class Exceptions {

    public static abstract class Base extends Exception{
        public Base(String message) {
            super(message);
        }

        /**
         * Chains e as the cause; the subclasses here pass strings to the other constructor
         * instead.
         */
        public Base(Exception e) {
            super(e);
        }
    }

    public static class ConfigurationParsingFailed extends Base {
        private static final String DESCRIPTION =
                "Ошибка при чтении файла конфигурации";

        /**
         * Only the message of e is kept, not e as the cause; a null message becomes the text
         * "null" after the prefix.
         */
        public ConfigurationParsingFailed(Exception e) {
            super(DESCRIPTION + ": " + e.getMessage());
        }

        public ConfigurationParsingFailed(String message) {
            super(DESCRIPTION + ": " + message);
        }
    }

    public static class WrongDeviceSettings extends Base {
        private static final String DESCRIPTION =
                "Недопустимая конфигурация устройства";

        public WrongDeviceSettings(Exception e) {
            super(DESCRIPTION + ": " + e.getMessage());
        }

        public WrongDeviceSettings(String message) {
            super(DESCRIPTION + ": " + message);
        }
    }

    public static class DeviceNotFound extends Base {
        private static final String DESCRIPTION =
                "Отсутствует информация об устройстве";

        public DeviceNotFound(Exception e) {
            super(
                    DESCRIPTION + ": " + e.getMessage());
        }

        public DeviceNotFound(String message) {
            super(
                    DESCRIPTION + ": " + message);
        }
    }
}
