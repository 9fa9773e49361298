package unnamed;

public final class ObjectChecks extends Util {
}
