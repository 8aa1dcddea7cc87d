package app.res.id;

import static org.junit.Assert.assertEquals;

import app.resources.DimenIds;
import app.resources.DrawableIds;
import com.velvitix.android.R;
import java.lang.reflect.Field;
import org.junit.Test;

/** The build pins the app's resource numbers: every name in the id tables keeps its number in R. */
public class ResourceIdsTest {

  private static void assertPinned(Class<?> table, Class<?> rType) throws Exception {
    for (Field field : table.getFields()) {
      assertEquals(table.getSimpleName() + "." + field.getName(),
          field.getInt(null), rType.getField(field.getName()).getInt(null));
    }
  }

  @Test
  public void everyPinnedNameHasItsNumberInR() throws Exception {
    assertPinned(ResourceIds.class, R.id.class);
    assertPinned(DrawableIds.class, R.drawable.class);
    assertPinned(DimenIds.class, R.dimen.class);
  }
}
