package cylenia;

import static org.junit.Assert.*;

import javax.microedition.lcdui.Form;

import org.junit.Test;

public class StartTest {
	@Test
	public void withoutTheJadPropertiesTheErrorFormShows() throws Exception {
		Phone.start(null);
		Form form = (Form) Phone.await(Form.class);
		assertEquals("Please reinstall game with JAD file", ((javax.microedition.lcdui.StringItem) form.get(0)).getText());
	}
}
