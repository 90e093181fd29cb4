// Stand-in for the host platform's log factory: writes to standard error, {} filled in order.
package kd.bos.logging;

public class LogFactory {

    public static Log getLog(Class<?> clazz) {
        return new StdErrLog(clazz.getSimpleName());
    }

    private static class StdErrLog implements Log {

        private final String name;

        StdErrLog(String name) {
            this.name = name;
        }

        private void write(String level, String text, Object[] args, Throwable t) {
            StringBuilder sb = new StringBuilder(level).append(' ').append(name).append(" - ");
            text = String.valueOf(text);
            int from = 0;
            int i = 0;
            int at;
            while (args != null && i < args.length && (at = text.indexOf("{}", from)) >= 0) {
                sb.append(text, from, at).append(args[i++]);
                from = at + 2;
            }
            System.err.println(sb.append(text.substring(from)));
            if (t != null) {
                t.printStackTrace();
            }
        }

        private static Throwable trailing(Object[] args) {
            Object last = args == null || args.length == 0 ? null : args[args.length - 1];
            return last instanceof Throwable ? (Throwable) last : null;
        }

        @Override
        public void info(String msg) {
            write("INFO", msg, null, null);
        }

        @Override
        public void info(String format, Object... args) {
            write("INFO", format, args, trailing(args));
        }

        @Override
        public void error(String msg) {
            write("ERROR", msg, null, null);
        }

        @Override
        public void error(Throwable t) {
            write("ERROR", String.valueOf(t), null, t);
        }

        @Override
        public void error(String msg, Throwable t) {
            write("ERROR", msg, null, t);
        }

        @Override
        public void error(String format, Object... args) {
            write("ERROR", format, args, trailing(args));
        }
    }
}
