// Stand-in for the game engine's native side (libhellolua): the shadows beside this file take the
// app's native calls. Each call is printed and kept with its arguments in `calls`, for tests to read.
package hellolua;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class NativeEngine {
	public static final List<List<Object>> calls = new ArrayList<>();

	static void record(String name, Object... args) {
		List<Object> call = new ArrayList<>();
		call.add(name);
		call.addAll(Arrays.asList(args));
		System.out.println("engine <- " + call);
		calls.add(call);
	}

	/** The last call of that name, or null. */
	public static List<Object> last(String name) {
		for (int i = calls.size() - 1; i >= 0; i--) {
			if (calls.get(i).get(0).equals(name)) {
				return calls.get(i);
			}
		}
		return null;
	}
}
