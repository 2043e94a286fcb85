/*
 * Checks that each added listener gets every fired event in the order the listeners were added,
 * with the producer as source, and gets none after its removal.
 */
package g4c.dc000.lib.event;

import static org.junit.Assert.assertEquals;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;

public class GAISEventProducerTest
{
	@Test
	public void deliversToEachListenerInOrderUntilRemoved()
	{
		final GAISEventProducer producer = new GAISEventProducer();
		final List<String> got = new ArrayList<String>();
		GAISEventListener a = e -> got.add("a " + (e.getSource() == producer));
		GAISEventListener b = e -> got.add("b");
		producer.addGAISEventListener(a);
		producer.addGAISEventListener(b);
		producer.notifyGAISEventFired();
		producer.removeGAISEventListener(a);
		producer.notifyGAISEventFired();
		// a records whether the source was the producer; the second firing reaches b only.
		assertEquals(Arrays.asList("a true", "b", "b"), got);
	}
}
