package unnamed;

/**
 * Thread auxiliar que executa o carregamento dos recursos da splash.
 * 
 * Papel no fluxo: move o trabalho de carregamento da SplashScreen para
 * uma thread separada.
 */
final class WorkerThread extends Thread {
    /** Splash screen cujo carregador esta thread vai executar. */
    private final SplashScreen owner;

    /**
     * Cria a thread associada a uma splash screen.
     * 
     * @param owner splash screen que tera seu carregador executado nesta thread.
     */
    WorkerThread(SplashScreen owner) {
        this.owner = owner;
    }

    /**
     * Executa o carregamento dos recursos do dono na thread de trabalho.
     */
    @Override
    public final void run() {
        // Loading runs on this thread, so the caller of start() is not blocked. An exception here
        // ends only this thread.
        this.owner.getLoader().loadResources();
    }
}
