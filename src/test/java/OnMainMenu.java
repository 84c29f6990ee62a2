import org.junit.Before;

/** Base of the test classes whose tests each begin on the main menu, row 0. */
public abstract class OnMainMenu {
    protected GomokuCanvas canvas;

    @Before
    public void toMainMenu() throws Exception {
        Phone.mainMenu();
        this.canvas = Phone.canvas;
    }
}
