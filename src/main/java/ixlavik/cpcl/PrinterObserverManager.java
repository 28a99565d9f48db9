package ixlavik.cpcl;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Holds the observers the drivers notify. The list is iterated on the driver threads while
 * observers may be added from others, so it is copy-on-write.
 */
public class PrinterObserverManager {
    private static final PrinterObserverManager instance = new PrinterObserverManager();

    private final CopyOnWriteArrayList<PrinterObserver> observers = new CopyOnWriteArrayList<PrinterObserver>();

    private PrinterObserverManager() {
    }

    public static PrinterObserverManager getInstance() {
        return instance;
    }

    /**
     * An observer already registered is not added again, so it is not called twice per event.
     */
    public void add(PrinterObserver observer) {
        observers.addIfAbsent(observer);
    }

    public List<PrinterObserver> getObservers() {
        return observers;
    }
}
